INSERT INTO tipos_ganho (descricao, cor, padrao, not_dash, not_resume, not_balance, icon_id, profile_id, rate)
VALUES (:descricao, :cor, :padrao, :not_dash, :not_resume, :not_balance, :icon_id, :profile_id, 0)
