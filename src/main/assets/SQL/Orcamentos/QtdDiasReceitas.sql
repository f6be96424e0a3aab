WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
rec AS (
  SELECT d.id AS id_dep, d.profile_id AS id_prof, d.id_categoria AS id_cat, d.id_subcategoria AS id_subcat, d.idganho AS id_conta,
         CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.recebido, 'N') ELSE ifnull(d.recebido, 'N') END AS rb,
         CASE WHEN d.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = d.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), d.valor) ELSE d.valor END AS val
    FROM depositos d JOIN p
    LEFT JOIN deposito_mensal dm ON dm.iddep = d.id AND date(dm.data, 'start of month') = p.ini
   WHERE ((d.recorrencia = 'M' AND date(d.data, 'start of month') <= p.ini
           AND (d.data_exclusao IS NULL OR date(d.data_exclusao) > p.ini) AND ifnull(dm.excluido_mes, 'N') = 'N')
       OR (ifnull(d.recorrencia, 'N') != 'M' AND d.data_exclusao IS NULL
           AND date(CASE WHEN d.recebido = 'S' THEN ifnull(d.data_recebimento, d.data) ELSE d.data END) BETWEEN p.ini AND p.fim)))
SELECT CAST(strftime('%w', (SELECT d.data FROM depositos d WHERE d.id = rec.id_dep)) AS INTEGER) AS week_day, count(0) AS qtd
  FROM rec
 WHERE (rec.id_cat = :id_categoria AND (nullif(:id_subcategoria, '') IS NULL OR rec.id_subcat = :id_subcategoria)) AND :tipo_data = :tipo_data AND :data_referencia = :data_referencia
 GROUP BY week_day
