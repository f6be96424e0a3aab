UPDATE gasto
   SET valor = :valor, economia_mensal = :economia_mensal, profile_id = :profile_id, descricao = :descricao, obs = :obs,
       numparcelas = :numParcelas, datacadastro = :dataCadastro, considerar_estatistica = :considerar_estatistica, ef_auto = :ef_auto,
       ef_inicio_dia = :ef_inicio_dia, id_cartao_credito = nullif(:id_cartao_credito, ''), somar_total = :somar_total,
       idganhodescontar = :idGanhoDescontar, drive_id_photo = :drive_id_photo, path_photo = :path_photo, place_id = :place_id,
       latitude = :latitude, longitude = :longitude, data = (min(date(data, 'start of month', '+' || (CAST('{DIA}' AS INTEGER) - 1) || ' days'), date(data, 'start of month', '+1 month', '-1 day')) || substr(data, 11))
 WHERE idorigem = :idOrigem
