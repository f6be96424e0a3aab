INSERT OR REPLACE INTO conta_saldo (id_conta, mes, ano, si, si_custom, obs, cheque_especial)
VALUES (:id_conta, :mes, :ano, :si, :si_custom, :obs, :cheque_especial)
