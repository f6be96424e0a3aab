SELECT ifnull(pwd, '') AS pwd FROM preferencias ORDER BY id LIMIT 1
