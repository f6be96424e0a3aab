INSERT INTO subcat_receitas (id, nome, cor, idcategoria, icon_id, profile_id, sync, document_id, rate)
VALUES (:id, :nome, :cor, :idcategoria, :icon_id, :profile_id, :sync, :document_id, 0)
