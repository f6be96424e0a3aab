UPDATE depositos
   SET descricao = :descricao, economia_mensal = :economia_mensal, numparcelas = :numparcelas, somar_total = :somar_total,
       drive_id_photo = :drive_id_photo, path_photo = :path_photo, profile_id = :profile_id,
       considerar_estatistica = :considerar_estatistica, id_categoria = :id_categoria, id_subcategoria = :id_subcategoria
 WHERE idorigem = :idorigem AND numparcela < :numparcela
