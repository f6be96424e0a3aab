SELECT ifnull(sum(CASE WHEN a.recorrencia = 'F' AND gsf.valor IS NOT NULL AND (SELECT count(0) FROM categoria_valor_desp c2 WHERE c2.id_despesa = a.id AND ifnull(c2.excluido, 'N') = 'N') = 1 THEN gsf.valor ELSE cv.valor END), 0) AS total
  FROM gasto a
  JOIN categoria_valor_desp cv ON cv.id_despesa = a.id AND ifnull(cv.excluido, 'N') = 'N'
  LEFT JOIN gsf ON gsf.idgasto = a.id AND a.recorrencia = 'F' AND date(gsf.data, 'start of month') = date(:datainicio, 'start of month')
 WHERE ((a.recorrencia = 'F' AND date(a.data, 'start of month') <= date(:datainicio, 'start of month')
         AND (a.data_exclusao IS NULL OR date(a.data_exclusao, 'start of month') > date(:datainicio, 'start of month'))
         AND ifnull(gsf.excluido_mes, 'N') = 'N')
     OR (ifnull(a.recorrencia, 'N') != 'F' AND a.data_exclusao IS NULL
         AND date(a.data, 'start of month') = date(:datainicio, 'start of month')))
   AND cv.id_categoria = :idcategoria AND (:obedecer_estatistcas != 'S' OR ifnull(a.considerar_estatistica, 'S') = 'S')
