DELETE FROM cat_deposito WHERE id = :id
