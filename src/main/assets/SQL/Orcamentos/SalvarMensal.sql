INSERT INTO orcamentos_mensal (id, data, meta, efet, pend) VALUES (:id, :data, :meta, :efet, :pend)
