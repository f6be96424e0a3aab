INSERT INTO gasto (valor, idganhodescontar, descricao, local, recorrencia, data, datacadastro, idorigem, adiantamento_fatura,
                   numparcelas, parc_inicial, numparcela, idcalendario, idevento, dataevento, place_id, cupom_url, latitude, longitude,
                   juros, obs, path_photo, data_pagamento, data_efetivacao, status, considerar_estatistica, id_despesa_estornada, ef_auto,
                   ef_inicio_dia, somar_total, sms, id_cartao_credito, dados_fatura, automatica, economia_mensal, limite_cartao,
                   intervalo, id_orig_parcial, profile_id, dt_orig_parcial, id_vinculo)
VALUES (:valor, :idganhodescontar, :descricao, :local, :recorrencia, :data, :datacadastro, :idorigem, :adiantamento_fatura,
        :numparcelas, :parc_inicial, :numparcela, :idcalendario, :idevento, :dataevento, :place_id, :cupom_url, :latitude, :longitude,
        :juros, :obs, :path_photo, :data_efet, :data_efet, :status, :considerar_estatistica, nullif(:id_despesa_estornada, ''), :ef_auto,
        :ef_inicio_dia, :somar_total, :sms, nullif(:id_cartao_credito, ''), :dados_fatura, :automatica, :economia_mensal, :limite_cartao,
        :intervalo, nullif(:id_orig_parcial, ''), :profile_id, :dt_orig_parcial, nullif(:id_vinculo, 0))
