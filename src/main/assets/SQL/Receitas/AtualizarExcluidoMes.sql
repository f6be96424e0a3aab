INSERT OR REPLACE INTO deposito_mensal (iddep, data, valor, dia_venc, obs, excluido_mes, id_conta, recebido)
SELECT depositos.id, date(:data, 'start of month') || ' 00:00:00', coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = depositos.id AND date(ant.data, 'start of month') < date(:data, 'start of month') ORDER BY ant.data DESC LIMIT 1), depositos.valor),
       CAST(strftime('%d', depositos.data) AS INTEGER), dm.obs, 'S', ifnull(dm.id_conta, depositos.idganho), ifnull(dm.recebido, 'N')
  FROM depositos
  LEFT JOIN deposito_mensal dm ON dm.iddep = depositos.id AND date(dm.data, 'start of month') = date(:data, 'start of month')
 WHERE depositos.id = :iddep
