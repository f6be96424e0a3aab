DELETE FROM tipos_ganho WHERE id = :id
