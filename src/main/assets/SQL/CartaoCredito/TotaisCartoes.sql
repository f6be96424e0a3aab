SELECT ifnull(sum(total), 0) AS tot_valor_aberto, ifnull(sum(limite), 0) AS tot_limit,
       ifnull(sum(fatura), 0) AS tot_fatura, ifnull(sum(fatura - estornos - adiantamentos), 0) AS tot_despesas_mes,
       abs(ifnull(sum(estornos), 0)) AS tot_estornos, abs(ifnull(sum(adiantamentos), 0)) AS tot_adiantamentos
  FROM (
WITH p AS (SELECT date(:datainicio, 'start of month') AS ini, date(:datainicio, 'start of month', '+1 month', '-1 day') AS fim),
compras AS (
  SELECT g.id_cartao_credito AS id_cartao,
         CASE WHEN g.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(g.status, 'pd') END AS st,
         (CASE WHEN g.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = g.id AND date(ant.data, 'start of month') < p.ini ORDER BY ant.data DESC LIMIT 1), g.valor) ELSE g.valor END) + ifnull(g.juros, 0) AS val,
         ifnull(g.adiantamento_fatura, 'N') AS adiantamento,
         CASE WHEN g.recorrencia = 'F' THEN p.ini ELSE date(g.data, 'start of month') END AS mes
    FROM gasto g JOIN p
    LEFT JOIN gsf ON gsf.idgasto = g.id AND date(gsf.data, 'start of month') = p.ini
   WHERE ifnull(g.id_cartao_credito, 0) > 0
     AND ((g.recorrencia = 'F' AND date(g.data, 'start of month') <= p.ini
           AND (g.data_exclusao IS NULL OR date(g.data_exclusao) > p.ini) AND ifnull(gsf.excluido_mes, 'N') = 'N')
       OR (ifnull(g.recorrencia, 'N') != 'F' AND g.data_exclusao IS NULL AND date(g.data) <= p.fim)))
SELECT cartao_credito.id AS card_id, cartao_mes.attach_path AS attach_path, cartao_mes.attach_drive_id AS attach_drive_id,
       ifnull(cartao_credito.num_cartao, '') AS num_cartao, ifnull(ifnull(cartao_mes.id_conta, cartao_credito.id_conta), -1) AS id_conta,
       ifnull(cartao_credito.cor, 0) AS cor, ifnull(ifnull(cartao_mes.dia_venc, cartao_credito.dia_venc), 5) AS dia_venc,
       ifnull(ifnull(cartao_mes.dia_fecha, cartao_credito.dia_fecha), 25) AS dia_fecha, ifnull(cartao_credito.sequence, 0) AS sequence,
       ifnull(ifnull(cartao_mes.limite, cartao_credito.limite), 0) AS limite, cartao_credito.data_exclusao AS data_ex,
       ifnull(ifnull(cartao_mes.conta_vinculada, cartao_credito.conta_vinculada), 'N') AS has_conta_vinculada,
       ifnull(cartao_credito.padrao, 'N') AS padrao, ifnull(cartao_credito.text_alt, 'N') AS text_alternativo,
       ifnull(cartao_credito.fechamento_dias_uteis, 'N') AS fechamento_dias_uteis, cartao_credito.profile_id AS profile_id,
       ifnull(cartao_credito.dias_fechamento, -1) AS dias_fechamento, cartao_credito.nome AS nome,
       ifnull(cartao_credito.tipo, 'NONE') AS tipo, ifnull(cartao_credito.img_id, -1) AS img_id,
       conta.descricao AS conta_name,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini) AS fatura,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini AND c.st != 'pg') AS total,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes < p.ini AND c.st != 'pg') AS faturas_abertas,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini AND c.adiantamento = 'S') AS adiantamentos,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini AND c.val < 0 AND c.adiantamento != 'S') AS estornos,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini AND c.st != 'pg') AS pendentes,
       (SELECT ifnull(sum(val), 0) FROM compras c WHERE c.id_cartao = cartao_credito.id AND c.mes = p.ini AND c.st = 'pg') AS efetivadas
  FROM cartao_credito JOIN p
  LEFT JOIN cartao_credito_mes cartao_mes ON cartao_mes.id_cartao = cartao_credito.id
        AND cartao_mes.mes = CAST(strftime('%m', p.ini) AS INTEGER) AND cartao_mes.ano = CAST(strftime('%Y', p.ini) AS INTEGER)
  LEFT JOIN conta ON conta.id = ifnull(cartao_mes.id_conta, cartao_credito.id_conta)
 WHERE (cartao_credito.data_exclusao IS NULL OR date(cartao_credito.data_exclusao) > p.ini OR :graficos = 'S') AND (:grafico_anual != 'S' OR cartao_credito.id = :id) {params}
) cards
