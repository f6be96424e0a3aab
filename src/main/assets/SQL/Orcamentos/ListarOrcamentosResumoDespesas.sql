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
           AND date(CASE WHEN g.status = 'pg' THEN ifnull(g.data_pagamento, g.data) ELSE g.data END) BETWEEN p.ini AND p.fim))),
vals AS (
  SELECT cv.id_categoria AS id_cat, cv.id_subcategoria AS id_subcat, desp.id_prof AS id_prof, desp.st AS st,
         CASE WHEN (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = desp.id_gasto) > 1 THEN cv.valor ELSE desp.val END AS val
    FROM desp JOIN categoria_valor_desp cv ON cv.id_despesa = desp.id_gasto AND ifnull(cv.excluido, 'N') = 'N'),
orc AS (
  SELECT o.id AS id_orc, o.idcategoria AS id_cat, o.profile_id AS profile_id, nullif(o.idsubcategoria, '') AS id_subcat,
         ifnull(o.exibir_resumo, 'N') AS orc_exibir_resumo, o.tipo AS tipo, ifnull(o.perc_alerta, 80) AS perc_alerta,
         ifnull((SELECT om.meta FROM orcamentos_mensal om WHERE om.id = o.id AND date(om.data) <= p.ini ORDER BY om.data DESC LIMIT 1),
                ifnull(o.meta, 0)) AS orc_meta,
         (SELECT ifnull(sum(vals.val), 0) FROM vals WHERE (o.idcategoria = -1 AND vals.id_prof = o.profile_id OR vals.id_cat = o.idcategoria) AND vals.st = 'pg') AS efet,
         (SELECT ifnull(sum(vals.val), 0) FROM vals WHERE (o.idcategoria = -1 AND vals.id_prof = o.profile_id OR vals.id_cat = o.idcategoria) AND NOT vals.st = 'pg') AS pend,
         ifnull(o.somar_sub, 'N') AS somar_sub, ifnull(o.notify_over, 'N') AS notify_over, ifnull(o.nao_somadas, 'S') AS nao_somadas,
         p.ini AS orc_data, o.data_criacao AS orc_data_criacao, o.data_exclusao AS data_exclusao,
         c.nome AS descricao,
         ifnull(c.cor, 0) AS orc_cor, ifnull(c.icon_id, -1) AS orc_icon
    FROM orcamentos o JOIN p
    LEFT JOIN cat_despesas c ON c.id = o.idcategoria
    LEFT JOIN subcat_despesas s ON s.id = nullif(o.idsubcategoria, '')
   WHERE o.tipo = 'DESPESA' AND nullif(o.idsubcategoria, '') IS NULL
     AND (o.data_exclusao IS NULL OR date(o.data_exclusao) > p.ini))
SELECT * FROM orc WHERE 1 = 1 {params}
