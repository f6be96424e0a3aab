WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
desp AS (
  SELECT g.id AS id_gasto, g.idganhodescontar AS id_conta,
         CASE WHEN g.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(g.status, 'pd') END AS st,
         (CASE WHEN g.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = g.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), g.valor) ELSE g.valor END) + ifnull(g.juros, 0) AS val
    FROM gasto g JOIN p
    LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
   WHERE (:filtro_cartao != 'S' OR g.id_cartao_credito = :id_cartao_credito) AND (:apenas_cartao != 'S' OR ifnull(g.id_cartao_credito, 0) > 0)
     AND ((g.recorrencia = 'F' AND date(g.data, 'start of month') <= p.ini
           AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini) AND ifnull(gsf.excluido_mes, 'N') = 'N')
       OR (ifnull(g.recorrencia, 'N') != 'F' AND g.data_exclusao IS NULL
           AND date(CASE WHEN g.status = 'pg' THEN ifnull(g.data_pagamento, g.data) ELSE g.data END) BETWEEN p.ini AND p.fim))),
vals AS (
  SELECT cv.id_categoria AS id_cat, cv.id_subcategoria AS id_subcat, desp.st AS st,
         CASE WHEN (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = desp.id_gasto) > 1 THEN cv.valor ELSE desp.val END AS val
    FROM desp JOIN categoria_valor_desp cv ON cv.id_despesa = desp.id_gasto AND ifnull(cv.excluido, 'N') = 'N')
SELECT cat_despesas.id AS id, cat_despesas.profile_id AS profile_id, cat_despesas.nome AS nome,
       cat_despesas.document_id AS document_id, ifnull(cat_despesas.sync, 'N') AS sync, ifnull(cat_despesas.cor, 0) AS cor,
       ifnull(cat_despesas.orcamento, 'S') AS orcamento, ifnull(cat_despesas.not_dash, 'N') AS not_dash,
       ifnull(cat_despesas.icon_id, -1) AS icon_id, cat_despesas.data_exclusao AS cat_data_exclusao,
       CASE WHEN cat_despesas.nome IN ('Outros', 'Otros', 'Others') THEN 0 ELSE 1 END AS ord,
       (SELECT count(0) FROM vals WHERE vals.id_cat = cat_despesas.id) AS registros,
       (SELECT ifnull(sum(val), 0) FROM vals WHERE vals.id_cat = cat_despesas.id AND vals.st = 'pg') AS efet,
       (SELECT ifnull(sum(val), 0) FROM vals WHERE vals.id_cat = cat_despesas.id AND vals.st != 'pg') AS pend
  FROM cat_despesas
 WHERE (:graficos = 'S' OR :graficos != 'S') /**{params}**/
