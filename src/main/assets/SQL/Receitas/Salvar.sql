INSERT INTO depositos (economia_mensal, descricao, profile_id, local, valor, data, data_lanc, idganho, recorrencia, ef_auto,
                       ef_inicio_dia, considerar_estatistica, numparcela, numparcelas, idorigem, id_categoria, id_subcategoria, obs,
                       data_update, somar_total, data_recebimento, data_efetivacao, recebido, intervalo, id_orig_parcial,
                       dt_orig_parcial, path_photo)
VALUES (:economia_mensal, :descricao, :profile_id, :local, :valor, :data, :data_lanc, :idganho, :recorrencia, :ef_auto,
        :ef_inicio_dia, :considerar_estatistica, :numparcela, :numparcelas, :idorigem, :id_categoria, :id_subcategoria, :obs,
        :data_update, :somar_total, :data_efet, :data_efet, :recebido, :intervalo, nullif(:id_orig_parcial, ''),
        :dt_orig_parcial, :path_photo)
