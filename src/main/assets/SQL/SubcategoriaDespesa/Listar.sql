WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
desp AS (
  SELECT g.id AS id_gasto, g.idganhodescontar AS id_conta,
         CASE WHEN g.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(g.status, 'pd') END AS st,
         (CASE WHEN g.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = g.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), g.valor) ELSE g.valor END) + ifnull(g.juros, 0) AS val
    FROM gasto g JOIN p
    LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
   WHERE (:filtro_cartao != 'S' OR g.id_cartao_credito = :id_cartao_credito)
     AND ((g.recorrencia = 'F' AND date(g.data, 'start of month') <= p.ini
           AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini) AND ifnull(gsf.excluido_mes, 'N') = 'N')
       OR (ifnull(g.recorrencia, 'N') != 'F' AND g.data_exclusao IS NULL
           AND date(CASE WHEN g.status = 'pg' THEN ifnull(g.data_pagamento, g.data) ELSE g.data END) BETWEEN p.ini AND p.fim))),
vals AS (
  SELECT cv.id_categoria AS id_cat, cv.id_subcategoria AS id_subcat, desp.st AS st,
         CASE WHEN (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = desp.id_gasto) > 1 THEN cv.valor ELSE desp.val END AS val
    FROM desp JOIN categoria_valor_desp cv ON cv.id_despesa = desp.id_gasto AND ifnull(cv.excluido, 'N') = 'N')
SELECT subcat_despesas.id AS id, subcat_despesas.profile_id AS profile_id, subcat_despesas.idcategoria AS idcategoria,
       subcat_despesas.document_id AS document_id, subcat_despesas.nome AS nome, ifnull(subcat_despesas.cor, 0) AS cor,
       ifnull(subcat_despesas.icon_id, -1) AS icon_id, ifnull(subcat_despesas.sync, 'N') AS sync,
       subcat_despesas.data_exclusao AS cat_data_exclusao,
       (SELECT count(0) FROM vals WHERE vals.id_subcat = subcat_despesas.id) AS registros,
       (SELECT ifnull(sum(val), 0) FROM vals WHERE vals.id_subcat = subcat_despesas.id AND vals.st = 'pg') AS efet,
       (SELECT ifnull(sum(val), 0) FROM vals WHERE vals.id_subcat = subcat_despesas.id AND vals.st != 'pg') AS pend
  FROM subcat_despesas
 WHERE subcat_despesas.idcategoria = :idcategoria AND (:graficos = 'S' OR :graficos != 'S') /**{params}**/
