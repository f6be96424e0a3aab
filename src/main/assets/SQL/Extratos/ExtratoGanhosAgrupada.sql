WITH RECURSIVE months AS (SELECT date(:datainicio, 'start of month') AS m UNION ALL SELECT date(m, '+1 month') FROM months WHERE date(m, '+1 month') <= date(:datafim)),
dx0 AS (
  SELECT a.id AS id, ifnull(a.idorigem, a.id) AS idorigem, a.profile_id AS profile_id, a.descricao AS descr, ifnull(a.recorrencia, 'N') AS rec,
         a.datacadastro AS data_lanc, ifnull(a.somar_total, 'S') AS somar, ifnull(a.adiantamento_fatura, 'N') AS adiantamento_fatura,
         CASE WHEN a.id_cartao_credito > 0 THEN a.id_cartao_credito END AS card_id,
         CASE WHEN a.recorrencia = 'F' THEN min(date(months.m, '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(months.m, '+1 month', '-1 day')) ELSE date(a.data) END AS venc,
         CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END AS st,
         CASE WHEN a.recorrencia = 'F' THEN gsf.data_pagamento ELSE a.data_pagamento END AS pag,
         (CASE WHEN a.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = a.id AND date(ant.data, 'start of month') < months.m ORDER BY ant.data DESC LIMIT 1), a.valor) ELSE a.valor END)
           + ifnull(CASE WHEN a.recorrencia = 'F' THEN gsf.juros ELSE a.juros END, 0) AS val,
         ifnull(CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.obs, a.obs) ELSE a.obs END, '') AS obs,
         CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.idganhodescontar, a.idganhodescontar) ELSE a.idganhodescontar END AS conta_id
    FROM gasto a
    JOIN months ON (a.recorrencia = 'F' AND date(a.data, 'start of month') <= months.m
                    AND (a.data_exclusao IS NULL OR date(a.data_exclusao, 'start of month') > months.m))
                OR (ifnull(a.recorrencia, 'N') != 'F' AND a.data_exclusao IS NULL
                    AND date(CASE WHEN a.status = 'pg' THEN ifnull(a.data_pagamento, a.data) ELSE a.data END, 'start of month') = months.m)
    LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = months.m
   WHERE ifnull(gsf.excluido_mes, 'N') = 'N'),
dx AS (
  SELECT dx0.profile_id, 'g' AS tipo, 'deb' AS op, date(CASE WHEN st = 'pg' THEN ifnull(pag, venc) ELSE venc END) AS dt,
         date(CASE WHEN st = 'pg' THEN ifnull(pag, venc) ELSE venc END) AS dt_venc, CASE WHEN st = 'pg' THEN date(ifnull(pag, venc)) END AS dt_efet,
         dx0.id, dx0.idorigem, dx0.val, dx0.descr, dx0.obs, dx0.conta_id, conta.descricao AS conta_desc,
         CASE WHEN st = 'pg' THEN 'S' ELSE 'N' END AS efetivado, dx0.somar, dx0.card_id, -1 AS card_img,
         ifnull(cat.id, -1) AS cat_id, (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = dx0.id AND ifnull(c2.excluido, 'N') = 'N') AS num_cats,
         cat.nome AS cat_nome, subcat.nome AS subcat_nome, dx0.adiantamento_fatura, ifnull(cat.cor, 0) AS cat_cor, ifnull(cat.icon_id, -1) AS cat_icon,
         ifnull(subcat.cor, 0) AS subcat_cor, ifnull(subcat.icon_id, -1) AS subcat_icon, ifnull(subcat.id, -1) AS subcat_id,
         ifnull(card.dia_venc, 5) AS card_dia_venc, ifnull(card.fechamento_dias_uteis, 'N') AS card_fechamento_dias_uteis,
         ifnull(card.img_id, 0) AS card_brand, card.nome AS card_nome, card.id_conta AS card_conta_id, dx0.rec, dx0.data_lanc, dx0.venc AS venc
    FROM dx0
    LEFT JOIN categoria_valor_desp catmap ON catmap.id = (SELECT min(c.id) FROM categoria_valor_desp c WHERE c.id_despesa = dx0.id AND ifnull(c.excluido, 'N') = 'N')
    LEFT JOIN cat_despesas cat ON cat.id = catmap.id_categoria
    LEFT JOIN subcat_despesas subcat ON subcat.id = catmap.id_subcategoria
    LEFT JOIN conta ON conta.id = dx0.conta_id
    LEFT JOIN cartao_credito card ON card.id = dx0.card_id),
rx0 AS (
  SELECT d.id AS id, ifnull(d.idorigem, d.id) AS idorigem, d.profile_id AS profile_id, d.descricao AS descr, ifnull(d.recorrencia, 'N') AS rec,
         ifnull(d.data_lanc, d.data) AS data_lanc, ifnull(d.somar_total, 'S') AS somar, d.id_categoria AS id_categoria, d.id_subcategoria AS id_subcategoria,
         CASE WHEN d.recorrencia = 'M' THEN min(date(months.m, '+' || (CAST(strftime('%d', d.data) AS INTEGER) - 1) || ' days'), date(months.m, '+1 month', '-1 day')) ELSE date(d.data) END AS venc,
         CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.recebido, 'N') ELSE ifnull(d.recebido, 'N') END AS rb,
         CASE WHEN d.recorrencia = 'M' THEN dm.data_recebimento ELSE d.data_recebimento END AS pag,
         CASE WHEN d.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = d.id AND date(ant.data, 'start of month') < months.m ORDER BY ant.data DESC LIMIT 1), d.valor) ELSE d.valor END AS val,
         ifnull(CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.obs, d.obs) ELSE d.obs END, '') AS obs,
         CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.id_conta, d.idganho) ELSE d.idganho END AS conta_id
    FROM depositos d
    JOIN months ON (d.recorrencia = 'M' AND date(d.data, 'start of month') <= months.m
                    AND (d.data_exclusao IS NULL OR date(d.data_exclusao, 'start of month') > months.m))
                OR (ifnull(d.recorrencia, 'N') != 'M' AND d.data_exclusao IS NULL
                    AND date(CASE WHEN d.recebido = 'S' THEN ifnull(d.data_recebimento, d.data) ELSE d.data END, 'start of month') = months.m)
    LEFT JOIN deposito_mensal dm ON dm.iddep = d.id AND d.recorrencia = 'M' AND date(dm.data, 'start of month') = months.m
   WHERE ifnull(dm.excluido_mes, 'N') = 'N'),
rx AS (
  SELECT rx0.profile_id, 'd' AS tipo, 'cred' AS op, date(CASE WHEN rb = 'S' THEN ifnull(pag, venc) ELSE venc END) AS dt,
         date(CASE WHEN rb = 'S' THEN ifnull(pag, venc) ELSE venc END) AS dt_venc, CASE WHEN rb = 'S' THEN date(ifnull(pag, venc)) END AS dt_efet,
         rx0.id, rx0.idorigem, rx0.val, rx0.descr, rx0.obs, rx0.conta_id, conta.descricao AS conta_desc,
         CASE WHEN rb = 'S' THEN 'S' ELSE 'N' END AS efetivado, rx0.somar, NULL AS card_id, -1 AS card_img,
         ifnull(cat.id, -1) AS cat_id, 1 AS num_cats, cat.descricao AS cat_nome, subcat.nome AS subcat_nome, 'N' AS adiantamento_fatura,
         ifnull(cat.cor, 0) AS cat_cor, ifnull(cat.icon_id, -1) AS cat_icon, ifnull(subcat.cor, 0) AS subcat_cor, ifnull(subcat.icon_id, -1) AS subcat_icon,
         ifnull(subcat.id, -1) AS subcat_id, 5 AS card_dia_venc, 'N' AS card_fechamento_dias_uteis, 0 AS card_brand, NULL AS card_nome,
         NULL AS card_conta_id, rx0.rec, rx0.data_lanc, rx0.venc AS venc
    FROM rx0
    LEFT JOIN cat_deposito cat ON cat.id = rx0.id_categoria
    LEFT JOIN subcat_receitas subcat ON subcat.id = rx0.id_subcategoria
    LEFT JOIN conta ON conta.id = rx0.conta_id),
tx0 AS (
  SELECT t.id AS id, ifnull(nullif(t.idorigem, 0), t.id) AS idorigem, t.profile_id AS profile_id, t.descricao AS descr, ifnull(t.recorrencia, 'N') AS rec,
         t.data AS data_lanc,
         CASE WHEN t.recorrencia = 'M' THEN min(date(months.m, '+' || (CAST(strftime('%d', t.data) AS INTEGER) - 1) || ' days'), date(months.m, '+1 month', '-1 day')) ELSE date(t.data) END AS venc,
         CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.contabilizada, 'N') ELSE ifnull(t.contabilizada, 'N') END AS cont,
         CASE WHEN t.recorrencia = 'M' THEN coalesce(tf.valor, (SELECT ant.valor FROM transf_fixa ant WHERE ant.idtransf = t.id AND date(ant.data, 'start of month') < months.m ORDER BY ant.data DESC LIMIT 1), t.valor) ELSE t.valor END AS val,
         ifnull(CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.obs, t.obs) ELSE t.obs END, '') AS obs,
         CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.idganhode, t.idganhode) ELSE t.idganhode END AS de,
         CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.idganhopara, t.idganhopara) ELSE t.idganhopara END AS para
    FROM transferencias t
    JOIN months ON (t.recorrencia = 'M' AND date(t.data, 'start of month') <= months.m
                    AND (t.data_exclusao IS NULL OR date(t.data_exclusao, 'start of month') > months.m))
                OR (ifnull(t.recorrencia, 'N') != 'M' AND t.data_exclusao IS NULL AND date(t.data, 'start of month') = months.m)
    LEFT JOIN transf_fixa tf ON tf.idtransf = t.id AND t.recorrencia = 'M' AND date(tf.data, 'start of month') = months.m
   WHERE ifnull(tf.excluido_mes, 'N') = 'N'),
tx AS (
  SELECT tx0.profile_id, 't' AS tipo, dir.op AS op, tx0.venc AS dt, tx0.venc AS dt_venc, CASE WHEN cont = 'S' THEN tx0.venc END AS dt_efet,
         tx0.id, tx0.idorigem, tx0.val, tx0.descr, tx0.obs, CASE WHEN dir.op = 'deb' THEN de ELSE para END AS conta_id,
         conta.descricao AS conta_desc, CASE WHEN cont = 'S' THEN 'S' ELSE 'N' END AS efetivado, ifnull(conta.somartotal, 'S') AS somar,
         NULL AS card_id, -1 AS card_img, -1 AS cat_id, 0 AS num_cats, NULL AS cat_nome, NULL AS subcat_nome, 'N' AS adiantamento_fatura,
         0 AS cat_cor, -1 AS cat_icon, 0 AS subcat_cor, -1 AS subcat_icon, -1 AS subcat_id, 5 AS card_dia_venc, 'N' AS card_fechamento_dias_uteis,
         0 AS card_brand, NULL AS card_nome, NULL AS card_conta_id, tx0.rec, tx0.data_lanc, tx0.venc AS venc
    FROM tx0
    JOIN (SELECT 'deb' AS op UNION ALL SELECT 'cred') dir
    LEFT JOIN conta ON conta.id = CASE WHEN dir.op = 'deb' THEN de ELSE para END),
allrows AS (SELECT * FROM dx UNION ALL SELECT * FROM rx UNION ALL SELECT * FROM tx),
grouped AS (
  SELECT * FROM allrows WHERE card_id IS NULL AND conta_id = :idganho
  UNION ALL
  SELECT min(profile_id), 'g', 'deb', max(venc), max(venc), CASE WHEN min(efetivado) = 'S' THEN max(venc) END, card_id, card_id, sum(val),
         card_nome, '', :idganho, NULL, min(efetivado), 'S', card_id, max(card_brand, 0), -1, 0, NULL, NULL, 'N', 0, -1, 0, -1, -1,
         max(card_dia_venc), max(card_fechamento_dias_uteis), max(card_brand), card_nome, max(card_conta_id), 'N', max(venc), max(venc)
    FROM allrows WHERE card_id IS NOT NULL AND (conta_id = :idganho OR card_conta_id = :idganho)
   GROUP BY card_id, date(venc, 'start of month'))
SELECT * FROM grouped
 WHERE date(dt) BETWEEN date(:datainicio) AND date(:datafim)
