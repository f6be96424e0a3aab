UPDATE conta_saldo SET si = :si, obs = :obs, cheque_especial = :cheque_especial
 WHERE id_conta = :id_conta AND mes = :mes AND ano = :ano
