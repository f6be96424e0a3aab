SELECT ifnull(si, 0) AS si, ifnull(si_custom, 'N') AS si_custom, obs, cheque_especial
  FROM conta_saldo
 WHERE id_conta = :id_conta AND mes = :mes AND ano = :ano
