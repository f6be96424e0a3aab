INSERT INTO transferencias (idganhode, ef_auto, ef_inicio_dia, recorrencia, numparcela, numparcelas, idorigem, idganhopara, intervalo,
                            data_update, id_desp_encargos, data, valor, contabilizada, obs, descricao, path_photo, profile_id)
VALUES (:idganhode, :ef_auto, :ef_inicio_dia, :recorrencia, :numparcela, :numparcelas, :idorigem, :idganhopara, :intervalo,
        :data_update, nullif(:id_desp_encargos, ''), :data, :valor, :contabilizada, :obs, :descricao, :path_photo, :profile_id)
