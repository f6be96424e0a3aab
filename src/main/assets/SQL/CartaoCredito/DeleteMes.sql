DELETE FROM cartao_credito_mes WHERE id_cartao = :id_cartao AND mes = :mes AND ano = :ano
