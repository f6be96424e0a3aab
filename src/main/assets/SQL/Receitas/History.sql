SELECT date(dt) AS dt, sum(val) AS val FROM (
SELECT /**{columns}**/ depositos.id AS iddeposito, ifnull(depositos.idorigem, depositos.id) AS idori, depositos.profile_id AS profile_id,
       depositos.id_orig_parcial AS id_orig_parcial, depositos.dt_orig_parcial AS dt_orig_parcial,
       ifnull(depositos.numparcela, 1) AS numpar, ifnull(depositos.numparcelas, 1) AS numpars, ifnull(depositos.intervalo, 0) AS intervalo,
       (CASE WHEN depositos.recorrencia = 'M' THEN coalesce(deposito_mensal.valor, (SELECT ant.valor FROM deposito_mensal ant WHERE ant.iddep = depositos.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), depositos.valor) ELSE depositos.valor END) AS val,
       depositos.descricao AS descr,
       ifnull(CASE WHEN depositos.recorrencia = 'M' THEN ifnull(deposito_mensal.obs, depositos.obs) ELSE depositos.obs END, '') AS obs,
       ifnull(CASE WHEN depositos.recorrencia = 'M' THEN ifnull(deposito_mensal.id_conta, depositos.idganho) ELSE depositos.idganho END, -1) AS idgan,
       ifnull(depositos.recorrencia, 'N') AS rec,
       (CASE WHEN depositos.data_exclusao IS NOT NULL AND depositos.recorrencia != 'M' THEN 'S' ELSE ifnull(deposito_mensal.excluido_mes, 'N') END) AS excluido,
       (CASE :data_referencia WHEN 'L' THEN depositos.data_lanc WHEN 'E' THEN (CASE WHEN ifnull(CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.recebido ELSE depositos.recebido END, 'N') = 'S' THEN ifnull((CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.data_recebimento ELSE depositos.data_recebimento END), (CASE WHEN depositos.recorrencia = 'M' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', depositos.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE depositos.data END)) ELSE (CASE WHEN depositos.recorrencia = 'M' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', depositos.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE depositos.data END) END) ELSE (CASE WHEN depositos.recorrencia = 'M' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', depositos.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE depositos.data END) END) AS dt, (CASE WHEN depositos.recorrencia = 'M' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', depositos.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE depositos.data END) AS data_venc, (CASE WHEN ifnull(CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.recebido ELSE depositos.recebido END, 'N') = 'S' THEN (CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.data_recebimento ELSE depositos.data_recebimento END) END) AS data_rec,
       depositos.data_lanc AS dtcad, depositos.data AS dtori, depositos.data_exclusao AS dt_exclusao,
       ifnull(CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.recebido ELSE depositos.recebido END, 'N') AS recebido, ifnull(depositos.ef_auto, 'N') AS ef_auto, ifnull(depositos.ef_inicio_dia, 'N') AS ef_inicio_dia,
       ifnull(depositos.considerar_estatistica, 'S') AS considerar_estatistica, ifnull(depositos.economia_mensal, 'S') AS economia_mensal,
       (CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.drive_id_photo ELSE depositos.drive_id_photo END) AS drive_img,
       (CASE WHEN depositos.recorrencia = 'M' THEN deposito_mensal.path_photo ELSE depositos.path_photo END) AS path_img,
       ifnull(depositos.somar_total, 'S') AS somar, depositos.local AS local,
       conta.descricao AS conta_desc, ifnull(conta.somartotal, 'S') AS conta_somar, ifnull(conta.image_id, 0) AS conta_image_id,
       ifnull(tipos_ganho.id, -1) AS tipo_id, ifnull(tipos_ganho.cor, 0) AS tipo_cor, ifnull(tipos_ganho.icon_id, -1) AS conta_icon_id,
       ifnull(depositos.id_categoria, -1) AS id_categoria, ifnull(depositos.id_categoria, -1) AS cat_id, cat_deposito.descricao AS cat_nome,
       ifnull(cat_deposito.cor, 0) AS cor_cat, ifnull(cat_deposito.cor, 0) AS cat_cor, ifnull(cat_deposito.icon_id, -1) AS cat_icon,
       subcat_receitas.nome AS subcat_nome, ifnull(subcat_receitas.id, -1) AS subcat_id, ifnull(subcat_receitas.cor, 0) AS subcat_cor,
       ifnull(subcat_receitas.icon_id, -1) AS subcat_icon
  FROM depositos
  LEFT JOIN deposito_mensal ON deposito_mensal.iddep = depositos.id AND depositos.recorrencia = 'M'
        AND date(deposito_mensal.data, 'start of month') = date(:datainicio, 'start of month')
  LEFT JOIN conta ON conta.id = depositos.idganho
  LEFT JOIN tipos_ganho ON tipos_ganho.id = conta.id_tipo
  LEFT JOIN cat_deposito ON cat_deposito.id = depositos.id_categoria
  LEFT JOIN subcat_receitas ON subcat_receitas.id = depositos.id_subcategoria
  LEFT JOIN deposito_mensal deposito_mensal_valor ON deposito_mensal_valor.id = deposito_mensal.id
  /**{INNER_JOIN}**/
 WHERE (depositos.recorrencia != 'M' OR date(depositos.data, 'start of month') <= date(:datainicio, 'start of month')) AND (depositos.data_exclusao IS NULL OR date(strftime('%Y-%m-01', :datainicio)) <= date(strftime('%Y-%m-01', depositos.data_exclusao))) {params}
) hist
 WHERE excluido = 'N' AND date(dt) BETWEEN date(:data) AND date(:data_end)
 GROUP BY date(dt)
 ORDER BY date(dt)
