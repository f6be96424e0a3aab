SELECT id_cartao, attach_path, mes, ano FROM cartao_credito_mes
 WHERE ifnull(attach_path, '') != '' AND ifnull(attach_drive_id, '') = ''
