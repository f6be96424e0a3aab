UPDATE subcat_receitas SET nome = :nome, cor = :cor, icon_id = :icon_id WHERE id = :id
