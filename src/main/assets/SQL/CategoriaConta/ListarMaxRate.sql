SELECT id AS tipo_id, descricao AS desctipo, ifnull(cor, 0) AS cortipo, 0 AS totaltipo,
       (SELECT count(0) FROM conta WHERE conta.id_tipo = tipos_ganho.id) AS registros,
       ifnull(not_dash, 'N') AS not_dash, ifnull(not_resume, 'N') AS not_resume, ifnull(not_balance, 'N') AS not_balance,
       ifnull(icon_id, -1) AS icon_id, profile_id, ifnull(padrao, 'N') AS padraotipo, ifnull(rate, 0) AS rate FROM tipos_ganho
 WHERE profile_id = :profile_id
 ORDER BY ifnull(rate, 0) DESC, descricao
 LIMIT 1
