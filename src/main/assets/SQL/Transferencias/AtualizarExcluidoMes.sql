INSERT OR REPLACE INTO transf_fixa (idtransf, data, valor, dia_venc, obs, excluido_mes, contabilizada, idganhode, idganhopara)
SELECT transferencias.id, date(:data, 'start of month'), coalesce(tf.valor, (SELECT ant.valor FROM transf_fixa ant WHERE ant.idtransf = transferencias.id AND date(ant.data, 'start of month') < date(:data, 'start of month') ORDER BY ant.data DESC LIMIT 1), transferencias.valor),
       CAST(strftime('%d', transferencias.data) AS INTEGER), tf.obs, 'S', ifnull(tf.contabilizada, 'N'),
       ifnull(tf.idganhode, transferencias.idganhode), ifnull(tf.idganhopara, transferencias.idganhopara)
  FROM transferencias
  LEFT JOIN transf_fixa tf ON tf.idtransf = transferencias.id AND date(tf.data, 'start of month') = date(:data, 'start of month')
 WHERE transferencias.id = :idtransf
