UPDATE cat_deposito SET descricao = :descricao, cor = :cor, not_dash = :not_dash, icon_id = :icon_id WHERE id = :id
