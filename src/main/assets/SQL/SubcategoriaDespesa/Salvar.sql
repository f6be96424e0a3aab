INSERT INTO subcat_despesas (id, nome, cor, idcategoria, document_id, sync, icon_id, profile_id, rate)
VALUES (:id, :nome, :cor, :idcategoria, :document_id, :sync, :icon_id, :profile_id, 0)
