SELECT drive_id_photo, path_photo, id AS idtransf, 'N' AS fixo, data FROM transferencias
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
UNION ALL
SELECT drive_id_photo, path_photo, idtransf AS idtransf, 'S' AS fixo, data FROM transf_fixa
 WHERE ifnull(path_photo, '') != '' AND ifnull(drive_id_photo, '') = ''
