UPDATE subcat_despesas SET nome = :nome, cor = :cor, icon_id = :icon_id WHERE id = :id
