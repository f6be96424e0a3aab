UPDATE depositos
   SET valor = :valor, economia_mensal = :economia_mensal, profile_id = :profile_id, descricao = :descricao, obs = :obs,
       idganho = :idganho, drive_id_photo = :drive_id_photo, path_photo = :path_photo, somar_total = :somar_total,
       considerar_estatistica = :considerar_estatistica, numparcelas = :numparcelas, id_categoria = :id_categoria,
       id_subcategoria = :id_subcategoria, ef_auto = :ef_auto, data = (min(date(data, 'start of month', '+' || (CAST('{DIA}' AS INTEGER) - 1) || ' days'), date(data, 'start of month', '+1 month', '-1 day')) || substr(data, 11))
 WHERE idorigem = :idorigem AND numparcela > :numparcela
