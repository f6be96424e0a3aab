INSERT INTO cat_deposito (descricao, cor, not_dash, icon_id, profile_id, sync, document_id, rate)
VALUES (:descricao, :cor, :not_dash, :icon_id, :profile_id, :sync, :document_id, 0)
