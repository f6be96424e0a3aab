SELECT drive_id_photo, path_photo, id AS iddep, 'N' AS fixo, data FROM depositos
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
UNION ALL
SELECT drive_id_photo, path_photo, iddep AS iddep, 'S' AS fixo, data FROM deposito_mensal
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
