SELECT ifnull(sum(CASE WHEN depositos.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = depositos.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), depositos.valor) ELSE depositos.valor END), 0) AS total
  FROM depositos
  LEFT JOIN deposito_mensal dm ON dm.iddep = depositos.id AND depositos.recorrencia = 'M'
        AND date(dm.data, 'start of month') = date(:datainicio, 'start of month')
 WHERE depositos.profile_id = :profile_id
   AND ((depositos.recorrencia = 'M' AND date(depositos.data, 'start of month') <= date(:datainicio, 'start of month')
         AND (depositos.data_exclusao IS NULL OR date(depositos.data_exclusao, 'start of month') > date(:datainicio, 'start of month'))
         AND ifnull(dm.excluido_mes, 'N') = 'N')
     OR (ifnull(depositos.recorrencia, 'N') != 'M' AND depositos.data_exclusao IS NULL
         AND date(depositos.data, 'start of month') = date(:datainicio, 'start of month')))
   AND (:obedecer_estatistcas != 'S' OR ifnull(depositos.considerar_estatistica, 'S') = 'S')
   AND (:considerar_nao_somadas = 'S' OR ifnull(depositos.somar_total, 'S') = 'S')
