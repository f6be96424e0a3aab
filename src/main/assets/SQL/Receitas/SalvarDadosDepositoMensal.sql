INSERT OR REPLACE INTO deposito_mensal (iddep, data, valor, path_photo, dia_venc, obs, excluido_mes, id_conta, data_recebimento,
                                        data_efetivacao, recebido)
VALUES (:iddep, :data, :valor, :path_photo, :dia_venc, :obs, :excluido_mes, :id_conta, :data_efetivacao, :data_efetivacao,
        :recebido)
