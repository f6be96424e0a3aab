UPDATE depositos
   SET descricao = :descricao, economia_mensal = :economia_mensal, profile_id = :profile_id, drive_id_photo = :drive_id_photo,
       path_photo = :path_photo, data = :data, data_recebimento = :data_efet, data_efetivacao = :data_efet, recebido = :recebido,
       valor = :valor, obs = :obs, idganho = :idganho, recorrencia = :recorrencia, numparcela = :numparcela, data_lanc = :data_lanc,
       data_update = :data_update, numparcelas = :numparcelas, id_categoria = :id_categoria, id_subcategoria = :id_subcategoria,
       ef_auto = :ef_auto, ef_inicio_dia = :ef_inicio_dia, somar_total = :somar_total, intervalo = :intervalo,
       considerar_estatistica = :considerar_estatistica
 WHERE id = :id
