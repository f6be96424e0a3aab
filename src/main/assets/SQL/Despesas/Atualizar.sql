UPDATE gasto
   SET descricao = :descricao, economia_mensal = :economia_mensal, valor = :valor, juros = :juros, recorrencia = :recorrencia,
       place_id = :place_id, cupom_url = :cupom_url, latitude = :latitude, longitude = :longitude, data = :data,
       data_update = :data_update, status = :status, obs = :obs, idganhodescontar = :idganhodescontar, numparcelas = :numparcelas,
       intervalo = :intervalo, idcalendario = :idcalendario, idevento = :idevento, dataevento = :dataevento,
       datacadastro = :datacadastro, data_pagamento = :data_efet, data_efetivacao = :data_efet, ef_auto = :ef_auto,
       ef_inicio_dia = :ef_inicio_dia, somar_total = :somar_total, considerar_estatistica = :considerar_estatistica,
       id_cartao_credito = nullif(:id_cartao_credito, ''), drive_id_photo = :drive_id_photo, path_photo = :path_photo,
       limite_cartao = :limite_cartao
{PARAMS}
