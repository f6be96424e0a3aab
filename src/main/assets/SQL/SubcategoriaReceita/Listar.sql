WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
rec AS (
  SELECT d.id AS id_dep, d.id_categoria AS id_cat, d.id_subcategoria AS id_subcat, d.idganho AS id_conta,
         CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.recebido, 'N') ELSE ifnull(d.recebido, 'N') END AS rb,
         CASE WHEN d.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = d.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), d.valor) ELSE d.valor END AS val
    FROM depositos d JOIN p
    LEFT JOIN deposito_mensal dm ON dm.iddep = d.id AND date(dm.data, 'start of month') = p.ini
   WHERE ((d.recorrencia = 'M' AND date(d.data, 'start of month') <= p.ini
           AND (d.data_exclusao IS NULL OR date(d.data_exclusao) > p.ini) AND ifnull(dm.excluido_mes, 'N') = 'N')
       OR (ifnull(d.recorrencia, 'N') != 'M' AND d.data_exclusao IS NULL
           AND date(CASE WHEN d.recebido = 'S' THEN ifnull(d.data_recebimento, d.data) ELSE d.data END) BETWEEN p.ini AND p.fim)))
SELECT subcat_receitas.id AS id, subcat_receitas.profile_id AS profile_id, subcat_receitas.idcategoria AS idcategoria,
       subcat_receitas.nome AS nome, ifnull(subcat_receitas.cor, 0) AS cor, ifnull(subcat_receitas.icon_id, -1) AS icon_id,
       ifnull(subcat_receitas.sync, 'N') AS sync, subcat_receitas.document_id AS document_id,
       subcat_receitas.data_exclusao AS cat_data_exclusao,
       (SELECT count(0) FROM rec WHERE rec.id_subcat = subcat_receitas.id) AS registros,
       (SELECT ifnull(sum(val), 0) FROM rec WHERE rec.id_subcat = subcat_receitas.id AND rec.rb = 'S') AS efet,
       (SELECT ifnull(sum(val), 0) FROM rec WHERE rec.id_subcat = subcat_receitas.id AND rec.rb != 'S') AS pend
  FROM subcat_receitas /**{INNER_JOIN}**/
 WHERE subcat_receitas.idcategoria = :idcategoria AND (:graficos = 'S' OR :graficos != 'S') /**{params}**/
