UPDATE transferencias
   SET descricao = :descricao, profile_id = :profile_id, drive_id_photo = :drive_id_photo, path_photo = :path_photo, data = :data,
       valor = :valor, obs = :obs, idganhode = :idganhode, idganhopara = :idganhopara, recorrencia = :recorrencia,
       numparcela = :numparcela, data_update = :data_update, numparcelas = :numparcelas, contabilizada = :contabilizada,
       ef_auto = :ef_auto, ef_inicio_dia = :ef_inicio_dia, intervalo = :intervalo
 WHERE id = :id
