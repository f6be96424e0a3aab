SELECT id, answer AS asw, question AS qst, ifnull(loginativo, 'N') AS loginativo, ifnull(integracao, 'N') AS integracao,
       chave, lastCountId AS last_count, ifnull(alarmeintegracao, 'N') AS alarmeintegracao,
       ifnull(marcareventos, 'N') AS marcareventos, idcalendario, ifnull(horarioalarm, 0) AS horarioalarm
  FROM preferencias
 ORDER BY id
 LIMIT 1
