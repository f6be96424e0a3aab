DELETE FROM categoria_valor_desp WHERE id_despesa = :id_despesa
