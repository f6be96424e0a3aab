SELECT drive_id_photo, path_photo, id AS idgasto, 'N' AS fixo, data FROM gasto
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
UNION ALL
SELECT drive_id_photo, path_photo, idgasto AS idgasto, 'S' AS fixo, data FROM gsf
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
