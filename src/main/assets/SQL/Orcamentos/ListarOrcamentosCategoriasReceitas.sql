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
           AND date(CASE WHEN d.recebido = 'S' THEN ifnull(d.data_recebimento, d.data) ELSE d.data END) BETWEEN p.ini AND p.fim))),
vals AS (SELECT rec.id_cat AS id_cat, rec.id_subcat AS id_subcat, rec.id_prof AS id_prof, rec.rb AS st, rec.val AS val FROM rec),
orc AS (
  SELECT o.id AS id_orc, o.idcategoria AS id_cat, o.profile_id AS profile_id, nullif(o.idsubcategoria, '') AS id_subcat,
         ifnull(o.exibir_resumo, 'N') AS orc_exibir_resumo, o.tipo AS tipo, ifnull(o.perc_alerta, 80) AS perc_alerta,
         ifnull((SELECT om.meta FROM orcamentos_mensal om WHERE om.id = o.id AND date(om.data) <= p.ini ORDER BY om.data DESC LIMIT 1),
                ifnull(o.meta, 0)) AS orc_meta,
         (SELECT ifnull(sum(vals.val), 0) FROM vals WHERE (o.idcategoria = -1 AND vals.id_prof = o.profile_id OR vals.id_cat = o.idcategoria) AND vals.st = 'S') AS efet,
         (SELECT ifnull(sum(vals.val), 0) FROM vals WHERE (o.idcategoria = -1 AND vals.id_prof = o.profile_id OR vals.id_cat = o.idcategoria) AND NOT vals.st = 'S') AS pend,
         ifnull(o.somar_sub, 'N') AS somar_sub, ifnull(o.notify_over, 'N') AS notify_over, ifnull(o.nao_somadas, 'S') AS nao_somadas,
         p.ini AS orc_data, o.data_criacao AS orc_data_criacao, o.data_exclusao AS data_exclusao,
         c.descricao AS descricao,
         ifnull(c.cor, 0) AS orc_cor, ifnull(c.icon_id, -1) AS orc_icon
    FROM orcamentos o JOIN p
    LEFT JOIN cat_deposito c ON c.id = o.idcategoria
    LEFT JOIN subcat_receitas s ON s.id = nullif(o.idsubcategoria, '')
   WHERE o.tipo = 'RECEITA' AND nullif(o.idsubcategoria, '') IS NULL
     AND (o.data_exclusao IS NULL OR date(o.data_exclusao) > p.ini))
SELECT * FROM orc WHERE 1 = 1 {params}
