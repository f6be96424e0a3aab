SELECT /**{columns}**/ transf.id AS transf_id, (CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.idganhode, transf.idganhode) ELSE transf.idganhode END) AS de, (CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.idganhopara, transf.idganhopara) ELSE transf.idganhopara END) AS para, (CASE WHEN transf.recorrencia = 'M' THEN min(date(:datainicio, 'start of month', '+' || (CAST(strftime('%d', transf.data) AS INTEGER) - 1) || ' days'), date(:datainicio, 'start of month', '+1 month', '-1 day')) ELSE transf.data END) AS dt, transf.data AS dtoriginal,
       (CASE WHEN transf.recorrencia = 'M' THEN coalesce(transf_fixa.valor, (SELECT ant.valor FROM transf_fixa ant WHERE ant.idtransf = transf.id AND date(ant.data, 'start of month') < date(:datainicio, 'start of month') ORDER BY ant.data DESC LIMIT 1), transf.valor) ELSE transf.valor END) AS val,
       ifnull(transf.recorrencia, 'N') AS rec,
       (CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.id_desp_encargos, transf.id_desp_encargos) ELSE transf.id_desp_encargos END) AS id_desp_encargos,
       conta_de.descricao AS gan_de, conta_para.descricao AS gan_para,
       ifnull((SELECT g.valor FROM gasto g WHERE g.id = transf.id_desp_encargos), 0) AS encargos,
       ifnull(CASE WHEN transf.recorrencia = 'M' THEN transf_fixa.contabilizada ELSE transf.contabilizada END, 'N') AS contada,
       ifnull(CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.obs, transf.obs) ELSE transf.obs END, '') AS transf_obs,
       ifnull(CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.obs, transf.obs) ELSE transf.obs END, '') AS obs,
       transf.descricao AS descr, ifnull(transf.idorigem, transf.id) AS idori, ifnull(transf.numparcela, 1) AS numpar,
       ifnull(transf.numparcelas, 1) AS numpars, ifnull(transf.intervalo, 0) AS intervalo,
       (CASE WHEN transf.data_exclusao IS NOT NULL AND transf.recorrencia != 'M' THEN 'S' ELSE ifnull(transf_fixa.excluido_mes, 'N') END) AS excluido,
       transf.data_exclusao AS dt_exclusao, ifnull(transf.ef_auto, 'N') AS efetivar_auto, ifnull(transf.ef_inicio_dia, 'N') AS ef_inicio_dia,
       (CASE WHEN transf.recorrencia = 'M' THEN transf_fixa.drive_id_photo ELSE transf.drive_id_photo END) AS drive_img,
       (CASE WHEN transf.recorrencia = 'M' THEN transf_fixa.path_photo ELSE transf.path_photo END) AS path_img,
       transf.profile_id AS profile_id, transf.data AS dtcad,
       ifnull(conta_de.image_id, 0) AS conta_de_image_id, ifnull(conta_de.somartotal, 'S') AS conta_de_somar,
       ifnull(conta_para.image_id, 0) AS conta_para_image_id, ifnull(conta_para.somartotal, 'S') AS conta_para_somar
  FROM transferencias transf
  LEFT JOIN transf_fixa ON transf_fixa.idtransf = transf.id AND transf.recorrencia = 'M'
        AND date(transf_fixa.data, 'start of month') = date(:datainicio, 'start of month')
  LEFT JOIN conta conta_de ON conta_de.id = (CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.idganhode, transf.idganhode) ELSE transf.idganhode END)
  LEFT JOIN conta conta_para ON conta_para.id = (CASE WHEN transf.recorrencia = 'M' THEN ifnull(transf_fixa.idganhopara, transf.idganhopara) ELSE transf.idganhopara END)
