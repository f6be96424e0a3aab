SELECT conta.id AS conta_id, conta.descricao AS conta_desc, conta.dados_adicionais AS dados,
       ifnull(conta.exibir_saldo, 'S') AS exibir_saldo, conta.data AS conta_data_cad, ifnull(conta.padrao, 'N') AS conta_padrao,
       ifnull(conta.somartotal, 'S') AS conta_somar, ifnull(conta.id_tipo, -1) AS conta_tipo, conta.data_exclusao AS conta_data_ex,
       ifnull(conta.exibir_resumo, 'N') AS exibir_resumo, ifnull(conta.padrao_importacao, 'N') AS padrao_importacao,
       ifnull(conta.image_id, 0) AS image_id, ifnull(conta.sequence, 0) AS sequence, ifnull(conta.fav, 0) AS favorita_count,
       conta.profile_id AS profile_id, tipos_ganho.descricao AS tipo_desc, ifnull(tipos_ganho.cor, 0) AS tipo_cor,
       ifnull(tipos_ganho.icon_id, -1) AS tipo_icon_id, ifnull(tipos_ganho.not_balance, 'N') AS tipo_not_balance,
       ifnull(tipos_ganho.not_resume, 'N') AS tipo_not_resume
  FROM conta
  LEFT JOIN tipos_ganho ON tipos_ganho.id = conta.id_tipo
  /**{INNER_JOIN}**/
 WHERE (conta.data_exclusao IS NULL OR date(conta.data_exclusao) > date(:datainicio, 'start of month'))
