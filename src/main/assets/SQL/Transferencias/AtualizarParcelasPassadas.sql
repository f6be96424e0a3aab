UPDATE transferencias
   SET descricao = :descricao, profile_id = :profile_id, numparcelas = :numparcelas, idganhode = :idganhode,
       idganhopara = :idganhopara, drive_id_photo = :drive_id_photo, path_photo = :path_photo
 WHERE idorigem = :idorigem AND numparcela < :numparcela
