INSERT INTO cat_despesas (id, nome, cor, orcamento, not_dash, icon_id, sync, document_id, profile_id, rate)
VALUES (:id, :nome, :cor, :orcamento, :not_dash, :icon_id, :sync, :document_id, :profile_id, 0)
