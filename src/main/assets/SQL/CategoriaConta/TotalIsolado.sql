WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
desp AS (
  SELECT g.idganhodescontar AS id_conta,
         CASE WHEN g.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(g.status, 'pd') END AS st,
         (CASE WHEN g.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = g.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), g.valor) ELSE g.valor END) + ifnull(g.juros, 0) AS val
    FROM gasto g JOIN p
    LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
   WHERE ifnull(g.id_cartao_credito, 0) <= 0
     AND ((g.recorrencia = 'F' AND date(g.data, 'start of month') <= p.ini
           AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini) AND ifnull(gsf.excluido_mes, 'N') = 'N')
       OR (ifnull(g.recorrencia, 'N') != 'F' AND g.data_exclusao IS NULL
           AND date(CASE WHEN g.status = 'pg' THEN ifnull(g.data_pagamento, g.data) ELSE g.data END) BETWEEN p.ini AND p.fim))),
rec AS (
  SELECT d.idganho AS id_conta,
         CASE WHEN d.recorrencia = 'M' THEN ifnull(dm.recebido, 'N') ELSE ifnull(d.recebido, 'N') END AS rb,
         CASE WHEN d.recorrencia = 'M' THEN coalesce(dm.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = d.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), d.valor) ELSE d.valor END AS val
    FROM depositos d JOIN p
    LEFT JOIN deposito_mensal dm ON dm.iddep = d.id AND date(dm.data, 'start of month') = p.ini
   WHERE ((d.recorrencia = 'M' AND date(d.data, 'start of month') <= p.ini
           AND (d.data_exclusao IS NULL OR date(d.data_exclusao) > p.ini) AND ifnull(dm.excluido_mes, 'N') = 'N')
       OR (ifnull(d.recorrencia, 'N') != 'M' AND d.data_exclusao IS NULL
           AND date(CASE WHEN d.recebido = 'S' THEN ifnull(d.data_recebimento, d.data) ELSE d.data END) BETWEEN p.ini AND p.fim))),
tr AS (
  SELECT CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.idganhode, t.idganhode) ELSE t.idganhode END AS de,
         CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.idganhopara, t.idganhopara) ELSE t.idganhopara END AS para,
         CASE WHEN t.recorrencia = 'M' THEN ifnull(tf.contabilizada, 'N') ELSE ifnull(t.contabilizada, 'N') END AS cont,
         CASE WHEN t.recorrencia = 'M' THEN coalesce(tf.valor, (SELECT ant.valor FROM transf_fixa ant WHERE ant.idtransf = t.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), t.valor) ELSE t.valor END AS val
    FROM transferencias t JOIN p
    LEFT JOIN transf_fixa tf ON tf.idtransf = t.id AND date(tf.data, 'start of month') = p.ini
   WHERE ((t.recorrencia = 'M' AND date(t.data, 'start of month') <= p.ini
           AND (t.data_exclusao IS NULL OR date(t.data_exclusao) > p.ini) AND ifnull(tf.excluido_mes, 'N') = 'N')
       OR (ifnull(t.recorrencia, 'N') != 'M' AND t.data_exclusao IS NULL AND date(t.data) BETWEEN p.ini AND p.fim)))
SELECT (SELECT ifnull(sum(val), 0) FROM rec JOIN conta ON conta.id = rec.id_conta WHERE conta.id_tipo = :idcategoria AND (:obedecer_estatistcas != 'S' OR ifnull(conta.somartotal, 'S') = 'S') AND rec.rb = 'S')
     + (SELECT ifnull(sum(val), 0) FROM tr JOIN conta ON conta.id = tr.para WHERE conta.id_tipo = :idcategoria AND (:obedecer_estatistcas != 'S' OR ifnull(conta.somartotal, 'S') = 'S') AND tr.cont = 'S')
     - (SELECT ifnull(sum(val), 0) FROM tr JOIN conta ON conta.id = tr.de WHERE conta.id_tipo = :idcategoria AND (:obedecer_estatistcas != 'S' OR ifnull(conta.somartotal, 'S') = 'S') AND tr.cont = 'S')
     {debito_part} AS total
