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
SELECT conta.id AS conta_id, conta.descricao AS conta_desc, conta.dados_adicionais AS dados,
       ifnull(conta.exibir_saldo, 'S') AS exibir_saldo, conta.data AS conta_data_cad, ifnull(conta.padrao, 'N') AS conta_padrao,
       ifnull(conta.somartotal, 'S') AS conta_somar, ifnull(conta.id_tipo, -1) AS conta_tipo, conta.data_exclusao AS conta_data_ex,
       ifnull(conta.exibir_resumo, 'N') AS exibir_resumo, ifnull(conta.padrao_importacao, 'N') AS padrao_importacao,
       ifnull(conta.image_id, 0) AS image_id, ifnull(conta.sequence, 0) AS sequence, ifnull(conta.fav, 0) AS favorita_count,
       conta.profile_id AS profile_id, tipos_ganho.descricao AS tipo_desc, ifnull(tipos_ganho.cor, 0) AS tipo_cor,
       ifnull(tipos_ganho.icon_id, -1) AS tipo_icon_id, ifnull(tipos_ganho.not_balance, 'N') AS tipo_not_balance,
       ifnull(tipos_ganho.not_resume, 'N') AS tipo_not_resume,
       CAST(strftime('%Y', p.ini) AS INTEGER) AS saldo_ano, CAST(strftime('%m', p.ini) AS INTEGER) AS saldo_mes,
       ifnull(cs.si, 0) AS saldo_ini, ifnull(cs.si_custom, 'N') AS saldo_ini_custom,
       ifnull(cs.cheque_especial, 0) AS cheque_especial, cs.obs AS observ,
       (SELECT ifnull(sum(val), 0) FROM rec WHERE rec.id_conta = conta.id AND rec.rb = 'S') AS dep_efet,
       (SELECT ifnull(sum(val), 0) FROM rec WHERE rec.id_conta = conta.id AND rec.rb != 'S') AS dep_pend,
       (SELECT ifnull(sum(val), 0) FROM desp WHERE desp.id_conta = conta.id AND desp.st = 'pg' AND desp.val >= 0) AS gast_pg,
       (SELECT ifnull(sum(val), 0) FROM desp WHERE desp.id_conta = conta.id AND desp.st != 'pg' AND desp.val >= 0) AS gast_pend,
       (SELECT ifnull(sum(val), 0) FROM desp WHERE desp.id_conta = conta.id AND desp.st = 'pg' AND desp.val < 0) AS estornos_efet,
       (SELECT ifnull(sum(val), 0) FROM desp WHERE desp.id_conta = conta.id AND desp.st != 'pg' AND desp.val < 0) AS estornos_pend,
       (SELECT ifnull(sum(val), 0) FROM tr WHERE tr.para = conta.id AND tr.cont = 'S') AS transf_cred_efet,
       (SELECT ifnull(sum(val), 0) FROM tr WHERE tr.para = conta.id AND tr.cont != 'S') AS transf_cred_pend,
       (SELECT ifnull(sum(val), 0) FROM tr WHERE tr.de = conta.id AND tr.cont = 'S') AS transf_deb_efet,
       (SELECT ifnull(sum(val), 0) FROM tr WHERE tr.de = conta.id AND tr.cont != 'S') AS transf_deb_pend
  FROM conta
  JOIN p
  LEFT JOIN tipos_ganho ON tipos_ganho.id = conta.id_tipo
  LEFT JOIN conta_saldo cs ON cs.id_conta = conta.id
        AND cs.mes = CAST(strftime('%m', p.ini) AS INTEGER) AND cs.ano = CAST(strftime('%Y', p.ini) AS INTEGER)
 WHERE ((:APENAS_ARQUIVADAS = 'S' AND conta.data_exclusao IS NOT NULL AND date(conta.data_exclusao) <= p.ini)
     OR (:APENAS_ARQUIVADAS != 'S' AND (conta.data_exclusao IS NULL OR date(conta.data_exclusao) > p.ini)))
 /**{params}**/
 /**{order_by}**/
