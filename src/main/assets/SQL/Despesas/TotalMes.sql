SELECT ifnull(sum((CASE WHEN a.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = a.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), a.valor) ELSE a.valor END) + ifnull(CASE WHEN a.recorrencia = 'F' THEN gsf.juros ELSE a.juros END, 0)), 0) AS total
  FROM gasto a
  LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = date(:datainicio, 'start of month')
 WHERE a.profile_id = :profile_id
   AND ((a.recorrencia = 'F' AND date(a.data, 'start of month') <= date(:datainicio, 'start of month')
         AND (a.data_exclusao IS NULL OR date(a.data_exclusao, 'start of month') > date(:datainicio, 'start of month'))
         AND ifnull(gsf.excluido_mes, 'N') = 'N')
     OR (ifnull(a.recorrencia, 'N') != 'F' AND a.data_exclusao IS NULL
         AND date(a.data, 'start of month') = date(:datainicio, 'start of month')))
   AND (:obedecer_estatistcas != 'S' OR ifnull(a.considerar_estatistica, 'S') = 'S')
   AND (:considerar_nao_somadas = 'S' OR ifnull(a.somar_total, 'S') = 'S')
