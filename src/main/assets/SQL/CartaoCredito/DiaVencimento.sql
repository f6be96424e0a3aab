SELECT dia_venc FROM cartao_credito_mes
 WHERE id_cartao = :idcartao AND mes = CAST(strftime('%m', :datainicio) AS INTEGER) AND ano = CAST(strftime('%Y', :datainicio) AS INTEGER)
