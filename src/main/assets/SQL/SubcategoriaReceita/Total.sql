SELECT ifnull(sum(CASE WHEN d.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = d.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), d.valor) ELSE d.valor END), 0) AS total
  FROM depositos d
  LEFT JOIN deposito_mensal dm ON dm.iddep = d.id AND d.recorrencia = 'M' AND date(dm.data, 'start of month') = date(:datainicio, 'start of month')
 WHERE ((d.recorrencia = 'M' AND date(d.data, 'start of month') <= date(:datainicio, 'start of month')
         AND (d.data_exclusao IS NULL OR date(d.data_exclusao, 'start of month') > date(:datainicio, 'start of month'))
         AND ifnull(dm.excluido_mes, 'N') = 'N')
     OR (ifnull(d.recorrencia, 'N') != 'M' AND d.data_exclusao IS NULL
         AND date(d.data, 'start of month') = date(:datainicio, 'start of month')))
   AND d.id_categoria = :idcategoria AND d.id_subcategoria = :id_subcategoria
