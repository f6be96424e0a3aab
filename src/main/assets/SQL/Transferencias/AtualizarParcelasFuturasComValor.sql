UPDATE transferencias
   SET valor = :valor, profile_id = :profile_id, descricao = :descricao, obs = :obs, drive_id_photo = :drive_id_photo,
       path_photo = :path_photo, idganhode = :idganhode, idganhopara = :idganhopara, numparcelas = :numparcelas, ef_auto = :ef_auto,
       ef_inicio_dia = :ef_inicio_dia, data = (min(date(data, 'start of month', '+' || (CAST('{DIA}' AS INTEGER) - 1) || ' days'), date(data, 'start of month', '+1 month', '-1 day')))
 WHERE idorigem = :idorigem AND numparcela > :numparcela
