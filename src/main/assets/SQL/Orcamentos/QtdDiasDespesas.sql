WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
desp AS (
  SELECT g.id AS id_gasto, g.profile_id AS id_prof, g.idganhodescontar AS id_conta,
         CASE WHEN g.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(g.status, 'pd') END AS st,
         (CASE WHEN g.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = g.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), g.valor) ELSE g.valor END) + ifnull(g.juros, 0) AS val
    FROM gasto g JOIN p
    LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
   WHERE ((g.recorrencia = 'F' AND date(g.data, 'start of month') <= p.ini
           AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini) AND ifnull(gsf.excluido_mes, 'N') = 'N')
       OR (ifnull(g.recorrencia, 'N') != 'F' AND g.data_exclusao IS NULL
           AND date(CASE WHEN g.status = 'pg' THEN ifnull(g.data_pagamento, g.data) ELSE g.data END) BETWEEN p.ini AND p.fim)))
SELECT CAST(strftime('%w', (SELECT g.data FROM gasto g WHERE g.id = desp.id_gasto)) AS INTEGER) AS week_day, count(0) AS qtd
  FROM desp
 WHERE (EXISTS (SELECT 1 FROM categoria_valor_desp cv WHERE cv.id_despesa = desp.id_gasto AND cv.id_categoria = :id_categoria AND (nullif(:id_subcategoria, '') IS NULL OR cv.id_subcategoria = :id_subcategoria))) AND :tipo_data = :tipo_data AND :data_referencia = :data_referencia
 GROUP BY week_day
