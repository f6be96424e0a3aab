INSERT INTO orcamentos (idcategoria, idsubcategoria, tipo, data_criacao, meta, notify_over, exibir_resumo, somar_sub, nao_somadas,
                        perc_alerta, profile_id)
VALUES (:idcategoria, nullif(:idsubcategoria, ''), :tipo, :data_criacao, :meta, :notify_over, :exibir_resumo, :somar_sub, :nao_somadas,
        :perc_alerta, :profile_id)
