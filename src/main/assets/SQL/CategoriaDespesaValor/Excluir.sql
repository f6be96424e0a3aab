DELETE FROM categoria_valor_desp WHERE id = :id
