INSERT OR REPLACE INTO gsf (idgasto, data, valor, path_photo, idganhodescontar, obs, dia_venc, juros, data_pagamento,
                            data_efetivacao, status, id_cartao_credito, excluido_mes, contabilizar)
VALUES (:idgasto, :data, :valor, :path_photo, :idganhodescontar, :obs, :dia_venc, :juros, :data_efetivacao,
        :data_efetivacao, :status, nullif(:id_cartao_credito, ''), :excluido_mes, :contabilizar)
