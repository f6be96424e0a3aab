SELECT /**{columns}**/ a.id AS idgas, a.id AS id, a.profile_id AS id_profile, a.profile_id AS profile_id, ifnull(a.idganhodescontar, -1) AS idgandesc,
       (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = a.id AND ifnull(c2.excluido, 'N') = 'N') AS num_cats,
       a.descricao AS descr, catmap.obs AS obs_cat_valor, ifnull(catmap.id, 0) AS id_cat_valor,
       (CASE WHEN a.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = a.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), a.valor) ELSE a.valor END) AS val,
       ifnull(CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.obs, a.obs) ELSE a.obs END, '') AS obs,
       a.datacadastro AS dtcad, ifnull(a.adiantamento_fatura, 'N') AS adiantamento_fatura, ifnull(a.recorrencia, 'N') AS rec,
       (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) AS st, (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) AS data_venc, (CASE :data_referencia WHEN 'L' THEN a.datacadastro WHEN 'E' THEN (CASE WHEN (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) = 'pg' THEN ifnull((CASE WHEN a.recorrencia = 'F' THEN gsf.data_pagamento ELSE a.data_pagamento END), (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END)) ELSE (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) END) ELSE (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) END) AS dt, ifnull(a.local, '') AS local, ifnull(a.sms, 'N') AS sms,
       (CASE WHEN a.recorrencia = 'F' THEN gsf.drive_id_photo ELSE a.drive_id_photo END) AS drive_img,
       (CASE WHEN a.recorrencia = 'F' THEN gsf.path_photo ELSE a.path_photo END) AS path_img,
       a.idevento AS ideve, a.idcalendario AS idcal, ifnull(a.dataevento, '') AS dteve,
       ifnull(a.numparcela, 1) AS numpar, ifnull(a.numparcelas, 1) AS numpars,
       ifnull(CASE WHEN a.recorrencia = 'F' THEN gsf.juros ELSE a.juros END, 0) AS juros, ifnull(a.idorigem, a.id) AS idori,
       a.id_despesa_estornada AS id_estorno, a.dados_fatura AS dados_fatura, a.data AS dtoriginal, 'N' AS agrupando,
       ifnull(a.ef_auto, 'N') AS ef_auto, ifnull(a.ef_inicio_dia, 'N') AS ef_inicio_dia, a.id_orig_parcial AS id_orig_parcial,
       a.dt_orig_parcial AS dt_orig_parcial, ifnull(a.intervalo, 0) AS intervalo, ifnull(a.economia_mensal, 'S') AS economia_mensal,
       a.place_id AS place_id, a.cupom_url AS cupom_url, ifnull(a.limite_cartao, 'S') AS limite_cartao,
       (CASE WHEN (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) = 'pg' THEN (CASE WHEN a.recorrencia = 'F' THEN gsf.data_pagamento ELSE a.data_pagamento END) END) AS dt_pg,
       (CASE WHEN a.data_exclusao IS NOT NULL AND a.recorrencia != 'F' THEN 'S' ELSE ifnull(gsf.excluido_mes, 'N') END) AS excluido,
       a.data_exclusao AS data_exc, ifnull(a.considerar_estatistica, 'S') AS cons_est, a.latitude AS lat, a.longitude AS lng,
       conta.descricao AS conta_desc, ifnull(conta.somartotal, 'S') AS conta_somar, ifnull(conta.image_id, 0) AS conta_image_id,
       ifnull(tipos_ganho.id, -1) AS tipo_id, ifnull(tipos_ganho.cor, 0) AS tipo_cor, ifnull(tipos_ganho.icon_id, -1) AS conta_icon_id,
       ifnull(a.somar_total, 'S') AS somar,
       cat.nome AS cat_nome, cat.id AS cat_id, ifnull(cat.cor, 0) AS cat_cor, ifnull(cat.icon_id, -1) AS cat_icon_id,
       ifnull(cat.icon_id, -1) AS cat_icon,
       subcat.nome AS subcat_nome, subcat.id AS subcat_id, ifnull(subcat.cor, 0) AS subcat_cor, ifnull(subcat.icon_id, -1) AS subcat_icon_id,
       ifnull(subcat.icon_id, -1) AS subcat_icon,
       nullif(a.id_cartao_credito, '') AS card_id, card.nome AS card_nome, ifnull(card.tipo, 'NONE') AS card_tipo,
       card.num_cartao AS num_cartao, ifnull(card.img_id, -1) AS card_img, ifnull(card.cor, 0) AS card_cor,
       ifnull(card.dia_venc, 5) AS card_dia_venc, ifnull(card.dia_fecha, 25) AS dia_fecha,
       ifnull(card.dias_fechamento, -1) AS card_dias_fechamento, ifnull(card.fechamento_dias_uteis, 'N') AS card_fechamento_dias_uteis,
       ifnull(card.limite, 0) AS card_limite, ifnull(a.id_vinculo, 0) AS id_vinculo, 1 AS registros
  FROM gasto a
  LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = date(:datainicio, 'start of month')
  LEFT JOIN gsf gsf_valor ON gsf_valor.id = gsf.id
  LEFT JOIN categoria_valor_desp catmap ON catmap.id_despesa = a.id AND ifnull(catmap.excluido, 'N') = 'N'
  LEFT JOIN cat_despesas cat ON cat.id = catmap.id_categoria
  LEFT JOIN subcat_despesas subcat ON subcat.id = catmap.id_subcategoria
  LEFT JOIN conta ON conta.id = a.idganhodescontar
  LEFT JOIN tipos_ganho ON tipos_ganho.id = conta.id_tipo
  LEFT JOIN cartao_credito card ON card.id = nullif(a.id_cartao_credito, '')
  /**{INNER_JOIN}**/
{PARAMS} {GROUP_NAO_CARTAO}
UNION ALL
SELECT /**{columns_card}**/ idgas, id, id_profile, profile_id, idgandesc, 1 AS num_cats, card_nome AS descr, obs_cat_valor, id_cat_valor, sum(val) AS val, '' AS obs, dtcad, adiantamento_fatura, rec, min(st) AS st, data_venc, dt, local, sms, drive_img, path_img, ideve, idcal, dteve, numpar, numpars, sum(juros) AS juros, idori, id_estorno, dados_fatura, dtoriginal, 'S' AS agrupando, ef_auto, ef_inicio_dia, id_orig_parcial, dt_orig_parcial, intervalo, economia_mensal, place_id, cupom_url, limite_cartao, dt_pg, excluido, data_exc, cons_est, lat, lng, conta_desc, conta_somar, conta_image_id, tipo_id, tipo_cor, conta_icon_id, somar, cat_nome, cat_id, cat_cor, cat_icon_id, cat_icon, subcat_nome, subcat_id, subcat_cor, subcat_icon_id, subcat_icon, card_id, card_nome, card_tipo, num_cartao, card_img, card_cor, card_dia_venc, dia_fecha, card_dias_fechamento, card_fechamento_dias_uteis, card_limite, id_vinculo, count(0) AS registros FROM (
SELECT 0 AS vencida, a.id AS idgas, a.id AS id, a.profile_id AS id_profile, a.profile_id AS profile_id, ifnull(a.idganhodescontar, -1) AS idgandesc,
       (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = a.id AND ifnull(c2.excluido, 'N') = 'N') AS num_cats,
       a.descricao AS descr, catmap.obs AS obs_cat_valor, ifnull(catmap.id, 0) AS id_cat_valor,
       (CASE WHEN a.recorrencia = 'F' THEN coalesce(gsf.valor, (SELECT ant.valor FROM gsf ant WHERE ant.idgasto = a.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), a.valor) ELSE a.valor END) AS val,
       ifnull(CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.obs, a.obs) ELSE a.obs END, '') AS obs,
       a.datacadastro AS dtcad, ifnull(a.adiantamento_fatura, 'N') AS adiantamento_fatura, ifnull(a.recorrencia, 'N') AS rec,
       (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) AS st, (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) AS data_venc, (CASE :data_referencia WHEN 'L' THEN a.datacadastro WHEN 'E' THEN (CASE WHEN (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) = 'pg' THEN ifnull((CASE WHEN a.recorrencia = 'F' THEN gsf.data_pagamento ELSE a.data_pagamento END), (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END)) ELSE (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) END) ELSE (CASE WHEN a.recorrencia = 'F' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', a.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE a.data END) END) AS dt, ifnull(a.local, '') AS local, ifnull(a.sms, 'N') AS sms,
       (CASE WHEN a.recorrencia = 'F' THEN gsf.drive_id_photo ELSE a.drive_id_photo END) AS drive_img,
       (CASE WHEN a.recorrencia = 'F' THEN gsf.path_photo ELSE a.path_photo END) AS path_img,
       a.idevento AS ideve, a.idcalendario AS idcal, ifnull(a.dataevento, '') AS dteve,
       ifnull(a.numparcela, 1) AS numpar, ifnull(a.numparcelas, 1) AS numpars,
       ifnull(CASE WHEN a.recorrencia = 'F' THEN gsf.juros ELSE a.juros END, 0) AS juros, ifnull(a.idorigem, a.id) AS idori,
       a.id_despesa_estornada AS id_estorno, a.dados_fatura AS dados_fatura, a.data AS dtoriginal, 'N' AS agrupando,
       ifnull(a.ef_auto, 'N') AS ef_auto, ifnull(a.ef_inicio_dia, 'N') AS ef_inicio_dia, a.id_orig_parcial AS id_orig_parcial,
       a.dt_orig_parcial AS dt_orig_parcial, ifnull(a.intervalo, 0) AS intervalo, ifnull(a.economia_mensal, 'S') AS economia_mensal,
       a.place_id AS place_id, a.cupom_url AS cupom_url, ifnull(a.limite_cartao, 'S') AS limite_cartao,
       (CASE WHEN (CASE WHEN a.recorrencia = 'F' THEN ifnull(gsf.status, 'pd') ELSE ifnull(a.status, 'pd') END) = 'pg' THEN (CASE WHEN a.recorrencia = 'F' THEN gsf.data_pagamento ELSE a.data_pagamento END) END) AS dt_pg,
       (CASE WHEN a.data_exclusao IS NOT NULL AND a.recorrencia != 'F' THEN 'S' ELSE ifnull(gsf.excluido_mes, 'N') END) AS excluido,
       a.data_exclusao AS data_exc, ifnull(a.considerar_estatistica, 'S') AS cons_est, a.latitude AS lat, a.longitude AS lng,
       conta.descricao AS conta_desc, ifnull(conta.somartotal, 'S') AS conta_somar, ifnull(conta.image_id, 0) AS conta_image_id,
       ifnull(tipos_ganho.id, -1) AS tipo_id, ifnull(tipos_ganho.cor, 0) AS tipo_cor, ifnull(tipos_ganho.icon_id, -1) AS conta_icon_id,
       ifnull(a.somar_total, 'S') AS somar,
       cat.nome AS cat_nome, cat.id AS cat_id, ifnull(cat.cor, 0) AS cat_cor, ifnull(cat.icon_id, -1) AS cat_icon_id,
       ifnull(cat.icon_id, -1) AS cat_icon,
       subcat.nome AS subcat_nome, subcat.id AS subcat_id, ifnull(subcat.cor, 0) AS subcat_cor, ifnull(subcat.icon_id, -1) AS subcat_icon_id,
       ifnull(subcat.icon_id, -1) AS subcat_icon,
       nullif(a.id_cartao_credito, '') AS card_id, card.nome AS card_nome, ifnull(card.tipo, 'NONE') AS card_tipo,
       card.num_cartao AS num_cartao, ifnull(card.img_id, -1) AS card_img, ifnull(card.cor, 0) AS card_cor,
       ifnull(card.dia_venc, 5) AS card_dia_venc, ifnull(card.dia_fecha, 25) AS dia_fecha,
       ifnull(card.dias_fechamento, -1) AS card_dias_fechamento, ifnull(card.fechamento_dias_uteis, 'N') AS card_fechamento_dias_uteis,
       ifnull(card.limite, 0) AS card_limite, ifnull(a.id_vinculo, 0) AS id_vinculo
  FROM gasto a
  LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = date(:datainicio, 'start of month')
  LEFT JOIN gsf gsf_valor ON gsf_valor.id = gsf.id
  LEFT JOIN categoria_valor_desp catmap ON catmap.id_despesa = a.id AND ifnull(catmap.excluido, 'N') = 'N'
  LEFT JOIN cat_despesas cat ON cat.id = catmap.id_categoria
  LEFT JOIN subcat_despesas subcat ON subcat.id = catmap.id_subcategoria
  LEFT JOIN conta ON conta.id = a.idganhodescontar
  LEFT JOIN tipos_ganho ON tipos_ganho.id = conta.id_tipo
  LEFT JOIN cartao_credito card ON card.id = nullif(a.id_cartao_credito, '')
  /**{INNER_JOIN}**/
{PARAMS} {GROUP_CARTAO}
