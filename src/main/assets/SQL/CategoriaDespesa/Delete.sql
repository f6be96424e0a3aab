DELETE FROM cat_despesas WHERE id = :id
